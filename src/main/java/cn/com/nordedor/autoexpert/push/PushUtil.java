/*
 * Turns push messages from several push services into system notifications or into screen
 * launches, chosen by a content type string. Umeng and Xiaomi display messages are parsed by
 * processCustomMessage and posted by buildNotification, whose tap opens HomeActivity, usually with
 * a detail screen above it. Xiaomi and Huawei clicks are parsed by miMessageFun and hmsMessageFun
 * and start the screens at once. Each build or click reloads a file-backed map of push_log_id
 * values, records the current id and saves the map when done, so buildNotification skips ids seen
 * within seven days. Notifications use the package name as channel id, which createChannel
 * registers on Android O and later.
 */
package cn.com.nordedor.autoexpert.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.PhoneActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.HmsExtraBean;
import cn.com.nordedor.autoexpert.beans.JPushMessageBean;
import cn.com.nordedor.autoexpert.choosecar.AskPriceDetailActivity;
import cn.com.nordedor.autoexpert.choosecar.NewQuoteDetailActivity;
import cn.com.nordedor.autoexpert.choosecar.RelatedDiscussionActivity;
import cn.com.nordedor.autoexpert.choosecar.SeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.SeriesReputationListActivity;
import cn.com.nordedor.autoexpert.choosecar.carranking.CarRankingMainActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.more.MyNoticeListActivity;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.OutsideNewsDetailWebViewActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Objects are made only through getInstance, because the constructor is private. The state that
 * carries between calls is msg_list. The synchronized build and click methods reload it from the
 * file first and write it back last, so two such calls never interleave on the same instance.
 */
public class PushUtil {
    private static final String TAG = PushUtil.class.getSimpleName();
    /**
     * Key in the Umeng extra map whose value is itself JSON text for
     * JPushMessageBean.JPushContentExtra. processCustomMessage parses that text separately.
     */
    static public final String CONTENT_EXTRA = "content_extra";
    /**
     * Key in the Xiaomi extra map whose value is the JSON text of a whole JPushMessageBean.
     */
    static public final String MI_MESSAGE_EXTRA = "extra";
    /**
     * The single shared instance, created by the first getInstance call and returned by every
     * later one.
     */
    private static PushUtil me;
    /**
     * Reassigned from the application object on each buildNotification call. The click methods
     * start activities directly and never touch it.
     */
    private NotificationManager nm;
    /**
     * Shared parser for the push payloads. hashMapToJson builds its own Gson instead of using this
     * one.
     */
    private Gson gson = new Gson();

    /**
     * Maps each push_log_id already handled to the second at which it was recorded, stored as a
     * decimal string such as "1000000". Each successful load replaces this map with the file
     * contents, so an entry only outlives the process if a save ran after it was added.
     */
    private HashMap<String, String> msg_list = new HashMap<String, String>();

    /**
     * Looks only at the map in memory, without reloading the file. Gives the stored seconds
     * string, or null when the id has not been recorded.
     */
    public String getUMessage(String key) {
        if (msg_list.containsKey(key)) {
            return msg_list.get(key);
        } else {
            return null;
        }
    }

    /**
     * Removes the id from memory only. If the id had been saved earlier and serializableMsg_list
     * does not run before the next load, the next build or click reloads the file and the id is
     * back.
     */
    public void removeUMessage(String key) {
        if (msg_list.containsKey(key)) {
            msg_list.remove(key);
        }
    }

    private PushUtil() {

    }

    /**
     * Created lazily on first use. Later calls return the same object, so msg_list and the Gson
     * instance are shared by all callers.
     */
    public static PushUtil getInstance() {
        if (me == null) {
            me = new PushUtil();
        }

        return me;
    }


    /**
     * 友盟自定义推送展示处理
     *
     * @param umsg
     */
    public void processCustomMessage(Context context, UMessage umsg) {
        JPushMessageBean bean = null;
        try {
            // umsg.custom carries push_log_id and the display texts as JSON, and its keys fill
            // MessageBean by name. If custom is null, Gson returns null here. The null MessageBean
            // then throws inside buildNotification before that method's try, and this method's
            // catch handles it.
            MessageBean mBean = gson.fromJson(umsg.custom, MessageBean.class);
            // Without content_extra, the whole extra map is turned into JSON, so each string entry
            // fills the JPushMessageBean field of the same name. A null extra map throws here and
            // is logged below.
            if (!umsg.extra.containsKey(CONTENT_EXTRA)) {
                bean = gson.fromJson(hashMapToJson(umsg.extra), JPushMessageBean.class);
            } else {
                String content_extra = umsg.extra.get(CONTENT_EXTRA);
                // The entry is taken out of umsg.extra itself, so the caller's map no longer holds
                // it afterwards. The nested JSON is parsed on its own at the next step instead of
                // being converted with the rest of the map.
                umsg.extra.remove(CONTENT_EXTRA);
                bean = gson.fromJson(hashMapToJson(umsg.extra), JPushMessageBean.class);
                // If content_extra holds JSON null, the bean gets a null content extra. Types 1
                // and 2 then throw inside buildNotification's try, which logs the failure and
                // posts nothing.
                bean.setContent_extra(gson.fromJson(content_extra, JPushMessageBean.JPushContentExtra.class));
            }
            buildNotification(context, mBean, bean);
        } catch (Exception e) {
            // Any parse failure, or an exception escaping buildNotification, is written to the app
            // log file and the message is dropped.
            FileUtil.saveLog("PushUtil" + "Unexpected: extras is not a valid json" + e);

        }
    }

    /**
     * 小米自定义推送展示处理
     *
     * @param message
     */
    public void processCustomMessage(Context context, MiPushMessage message) {
        JPushMessageBean bean = null;
        try {
            // getContent holds the MessageBean JSON, the same shape as Umeng's custom field.
            MessageBean mBean = gson.fromJson(message.getContent(), MessageBean.class);
            // When the extra map or its extra key is missing, this empty bean goes on unchanged,
            // so which type branch runs depends on JPushMessageBean's default field values.
            bean = new JPushMessageBean();
            // The null check comes first, so a message without an extra map skips parsing instead
            // of throwing.
            if (message.getExtra() != null && message.getExtra().containsKey(MI_MESSAGE_EXTRA)) {
                bean = gson.fromJson(message.getExtra().get(MI_MESSAGE_EXTRA), JPushMessageBean.class);
            }

            // Posts the notification for display. A later tap is handled by the PendingIntents
            // built there, not by miMessageFun.
            buildNotification(context, mBean, bean);
        } catch (Exception e) {
            FileUtil.saveLog("PushUtil" + "Unexpected: extras is not a valid json" + e);
        }
    }

    public void processCustomMessage(Context context, String message) {

    }

    /**
     * Parses a Xiaomi message exactly as the Xiaomi processCustomMessage does. It then hands the
     * result to notificationClickedFun, which opens the screens at once instead of posting a
     * notification.
     */
    public void miMessageFun(Context context, MiPushMessage message) {
        JPushMessageBean bean = null;
        try {
            MessageBean mBean = gson.fromJson(message.getContent(), MessageBean.class);
            bean = new JPushMessageBean();
            if (message.getExtra() != null && message.getExtra().containsKey(MI_MESSAGE_EXTRA)) {
                bean = gson.fromJson(message.getExtra().get(MI_MESSAGE_EXTRA), JPushMessageBean.class);
            }

            // No token check and no duplicate check happen on this path. notificationClickedFun
            // records the id and opens screens even for an id already in msg_list.
            notificationClickedFun(context, mBean, bean);
        } catch (Exception e) {
            FileUtil.saveLog("PushUtil" + "Unexpected: extras is not a valid json" + e);
        }
    }

    /**
     * 华为推送消息点击处理
     *
     * @param message
     */
    public void hmsMessageFun(Context context, String message) {

        try {
            // A blank or null message is skipped silently, with nothing logged or recorded.
            if (StringUtils.isNotBlank(message)) {
                // The message has to be a JSON array, and only its first element is read; that
                // element has to be an object with an extra field. An empty array makes get(0)
                // throw, and the catch logs it.
                JsonArray jsonArray = new JsonParser().parse(message).getAsJsonArray();
                // The extra field is parsed as HmsExtraBean, which holds the payload and extra
                // parts read on the next two steps.
                HmsExtraBean mHmsExtraBean = gson.fromJson(jsonArray.get(0).getAsJsonObject().get("extra"), HmsExtraBean.class);
                // payload supplies push_log_id and the texts, while extra supplies the content
                // type and target ids. These are the same two parts the Umeng and Xiaomi paths
                // parse from their own fields.
                MessageBean mBean = gson.fromJson(mHmsExtraBean.getPayload(), MessageBean.class);
                JPushMessageBean bean = gson.fromJson(mHmsExtraBean.getExtra(), JPushMessageBean.class);
                // This path uses hmsNotificationClickedFun rather than notificationClickedFun. Its
                // intents carry different flags and, for some types, different tabs.
                hmsNotificationClickedFun(context, mBean, bean);
            }

        } catch (Exception e) {
            FileUtil.saveLog("PushUtil" + "Unexpected: extras is not a valid json" + e);
        }
    }


    /**
     * Gson fills these fields by name from the payload JSON. push_log_id drives the duplicate
     * check, title and text fill standard notifications, and ticker becomes the status bar ticker.
     * There are no setters, so instances come only from parsing.
     */
    class MessageBean {
        private String push_log_id;
        private String title;
        private String text;
        private String ticker;

        public String getPush_log_id() {
            return push_log_id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getTicker() {
            return ticker;
        }
    }

    /**
     * Posts one notification for a display message, chosen by mJPushMessageBean's content type.
     * The steps run in order: skip when no token is stored, reload msg_list, skip an already
     * recorded id, record the id, pick texts and tap intents for the type, notify, then save
     * msg_list. An unrecognised type posts nothing, but its id is still recorded and saved.
     */
    public synchronized void buildNotification(Context context, MessageBean mMessageBean,
                                               JPushMessageBean mJPushMessageBean) {

        // A blank stored token ends the call before the id is recorded. The same message can
        // therefore still be shown if it arrives again after a token is stored.
        if (StringUtils.isBlank(SharedPreferencesManager.getInstance().getToken(context))) {
            return;
        }

        // Reloading first means ids recorded by the click paths or by an earlier process are seen.
        // It also prunes entries older than seven days before the check.
        unSerializableMsg_list(context);
        // This call is outside the try, so a null MessageBean throws to the caller instead of
        // being logged here.
        String msgId = mMessageBean.getPush_log_id();
        // A repeat id returns at once, so the same message delivered through two services shows
        // only once. A null push_log_id is a valid HashMap key, so after one message without an
        // id, further ones are dropped until that entry ages out.
        if (msg_list.containsKey(msgId)) {
            return;
        } else {
            // The id is recorded before anything is built. The file is written only at the end of
            // the try. If building throws, the next successful load replaces memory with the file
            // and the id is forgotten.
            msg_list.put(msgId, String.valueOf(System.currentTimeMillis() / 1000));
        }

        // The manager comes from the application object, so the cast requires the application
        // class to be SosocarApplication.
        nm = ((SosocarApplication) context
                .getApplicationContext()).getNm();
        // The low 32 bits of the millisecond clock give the id. The result can be negative. Two
        // builds inside the same millisecond would get the same id.
        int notifactionId = (int) System.currentTimeMillis();
        // A fresh request code on each call keeps each notification's PendingIntent distinct.
        // PendingIntents that differ only in their extras would otherwise be matched and reused.
        int requestCode = (int) System.currentTimeMillis();
        String title = "";
        String message = "";
        String ticker = "";

        try {
            String message_type = "";
            if (mMessageBean != null) {
                title = mMessageBean.getTitle();
                message = mMessageBean.getText();
                ticker = mMessageBean.getTicker();
            }

            // Push data is stored before the type is inspected, for every type, including those
            // that post nothing. mJPushMessageBean may still be null at this point.
            PushDataManager.getInstance().setPushData(context, mJPushMessageBean);

            if (mJPushMessageBean != null) {
                message_type = mJPushMessageBean.getContent_type();
            }
            // Only lights by default. A bean with dis_free set raises this to DEFAULT_ALL, which
            // adds sound and vibration.
            int defaults = Notification.DEFAULT_LIGHTS;
            if (mJPushMessageBean != null && mJPushMessageBean.isDis_free()) {
                defaults = Notification.DEFAULT_ALL;
            }
            // StringUtils.equals and the literal-first equals calls below are null-safe. A null
            // content type therefore falls through every branch and posts nothing.
            if (StringUtils.equals("1", message_type)) {
                // Tapping the notification body replays the stack from getIntentsForPrice:
                // HomeActivity, then either the login screen or the price detail for openid.
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForPrice(context, mJPushMessageBean.getOpenid(), msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);


                // Types 1 and 2 draw a custom layout instead of a title and text. Every field
                // comes from content_extra, so a bean without one throws here; the catch logs it,
                // posts nothing and skips saving msg_list.
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.jpush_message_view);
                contentView.setTextViewText(R.id.saler_name, mJPushMessageBean.getContent_extra().getSales_name());
                contentView.setTextViewText(R.id.message_title, mJPushMessageBean.getContent_extra().getTitle());
                contentView.setTextViewText(R.id.message_content, mJPushMessageBean.getContent_extra().getContent());
                contentView.setTextViewText(R.id.create_time, Util.getCreateTime(mJPushMessageBean.getContent_extra().getTime()));

                // The phone button inside the view opens PhoneActivity directly, with no
                // HomeActivity beneath it. It carries the salesperson, phone, user and model ids
                // from content_extra.
                Intent phoneIntent = new Intent(context, PhoneActivity.class);
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle intentBundle = new Bundle();
                intentBundle.putString("saler_id", mJPushMessageBean.getContent_extra().getSales_id());
                intentBundle.putString("saler_phone", mJPushMessageBean.getContent_extra().getPhone());
                intentBundle.putString("user_id", mJPushMessageBean.getContent_extra().getUser_id());
                intentBundle.putString("model_id", mJPushMessageBean.getContent_extra().getModel_id());
                phoneIntent.putExtras(intentBundle);
                PendingIntent pendPhoneIntent = PendingIntent.getActivity(context, requestCode, phoneIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                contentView.setOnClickPendingIntent(R.id.phone_layout, pendPhoneIntent);


                // With setContent the builder shows contentView. MessageBean's title and text are
                // not set for these types; only its ticker is.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContent(contentView)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker)
                        .setDefaults(defaults)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setChannelId(context.getPackageName())
                        .build();

                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("2", message_type)) {
                // Type 2 builds exactly the same notification as type 1, including the price stack
                // and the phone button.
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForPrice(context, mJPushMessageBean.getOpenid(), msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.jpush_message_view);
                contentView.setTextViewText(R.id.saler_name, mJPushMessageBean.getContent_extra().getSales_name());
                contentView.setTextViewText(R.id.message_title, mJPushMessageBean.getContent_extra().getTitle());
                contentView.setTextViewText(R.id.message_content, mJPushMessageBean.getContent_extra().getContent());
                contentView.setTextViewText(R.id.create_time, Util.getCreateTime(mJPushMessageBean.getContent_extra().getTime()));

                Intent phoneIntent = new Intent(context, PhoneActivity.class);
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle intentBundle = new Bundle();
                intentBundle.putString("saler_id", mJPushMessageBean.getContent_extra().getSales_id());
                intentBundle.putString("saler_phone", mJPushMessageBean.getContent_extra().getPhone());
                intentBundle.putString("user_id", mJPushMessageBean.getContent_extra().getUser_id());
                intentBundle.putString("model_id", mJPushMessageBean.getContent_extra().getModel_id());
                phoneIntent.putExtras(intentBundle);
                PendingIntent pendPhoneIntent = PendingIntent.getActivity(context, requestCode, phoneIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                contentView.setOnClickPendingIntent(R.id.phone_layout, pendPhoneIntent);


                Notification notification = new NotificationCompat.Builder(context)
                        .setContent(contentView)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker)
                        .setDefaults(defaults)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setChannelId(context.getPackageName())
                        .build();

                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("4", message_type)) {
                // Type 4 shares the price stack with types 1 and 2. It uses the standard layout
                // instead, with MessageBean's title and text and the launcher icon as the large
                // icon.
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForPrice(context, mJPushMessageBean.getOpenid(), msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker)
                        .setDefaults(defaults)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setChannelId(context.getPackageName())
                        .build();

                nm.notify(notifactionId, notification);


            } else if (StringUtils.equals("3", message_type) || StringUtils.equals("27", message_type) || StringUtils.equals("28", message_type)) {
                // Types 3, 27 and 28 open the notice list above HomeActivity. They take no id from
                // the bean, so openid is not read.
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForDiscuss(context, msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                Notification notification = new NotificationCompat.Builder(context).setContentText(message)
                        .setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd).setTicker(ticker).setDefaults(defaults)
                        .setWhen(System.currentTimeMillis()).setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("11", message_type)) {
                //设置红点
                PushDataManager.getInstance().setSpecialRedFlag(context, true);
                // For type 11 the red flag is raised when the notification is posted, before any
                // tap. The tap opens only HomeActivity on INDEX_MINE, with no detail screen.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", HomeActivity.INDEX_MINE);
                it.putExtra("jpush_msg_id", msgId);
                PendingIntent pd = PendingIntent.getActivity(context,
                        requestCode, it, Intent.FLAG_ACTIVITY_NEW_TASK);

                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message).setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_notify).setContentIntent(pd).setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("14", message_type)) {
                //意见反馈
                //设置红点
                PushDataManager.getInstance().setFeedbackRedFlag(context, true);
                // Type 14 behaves like type 11, except that it raises the feedback flag instead.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", HomeActivity.INDEX_MINE);
                it.putExtra("jpush_msg_id", msgId);
                PendingIntent pd = PendingIntent.getActivity(context,
                        requestCode, it, Intent.FLAG_ACTIVITY_NEW_TASK);

                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message).setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_notify).setContentIntent(pd).setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
                //修改*我的-售价请求按钮状态
                Intent broadcastIntent = new Intent("refresh_bargain_order_status");
                // The local broadcast goes out when the notification is posted, so receivers
                // registered in this process refresh whether or not the user taps it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            } else if (StringUtils.equals("15", message_type)) {
                // Type 15 opens HomeActivity alone on INDEX_HOME.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", HomeActivity.INDEX_HOME);
                it.putExtra("jpush_msg_id", msgId);
                PendingIntent pd = PendingIntent.getActivity(context,
                        requestCode, it, Intent.FLAG_ACTIVITY_NEW_TASK);

                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message).setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_notify).setContentIntent(pd).setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("16", message_type)) {
                //讨论详情
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForDiscussDetail(context, mJPushMessageBean.getOpenid(), HomeActivity.INDEX_DISCUSS, msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 16 opens the discussion whose id is openid, above HomeActivity on
                // INDEX_DISCUSS.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);

            } else if ("18".equalsIgnoreCase(message_type)) {
                // For type 18 the target depends on flow_type: 1 opens a review web page at
                // flow_url, 2 a promotion web page at flow_url, and 3 a discussion by openid.
                PendingIntent pd = null;
                Intent[] intents = null;
                // flow_type is switched on as an int. Any value other than 1, 2 or 3 leaves
                // intents null and reaches the else below.
                switch (mJPushMessageBean.getFlow_type()) {
                    case 1:
                        intents = getIntentsForReviewsDetail(context, mJPushMessageBean.getFlow_url(), msgId);
                        break;
                    case 2:
                        intents = getIntentsForFavourDetail(context, mJPushMessageBean.getFlow_url(), msgId);
                        break;
                    case 3:
                        intents = getIntentsForDiscussDetail(context, mJPushMessageBean.getOpenid(), HomeActivity.INDEX_HOME, msgId);
                        break;
                }
                if (intents != null) {
                    pd = PendingIntent.getActivities(context,
                            requestCode,
                            intents,
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // Any other flow_type opens HomeActivity alone on INDEX_HOME, and no
                    // jpush_msg_id is attached.
                    Intent it = new Intent(context, HomeActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("index", HomeActivity.INDEX_HOME);
                    pd = PendingIntent.getActivity(context,
                            requestCode, it, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if ("20".equalsIgnoreCase(message_type)) {
                //车系详情
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForSeriesDetail(context, mJPushMessageBean.getOpenid(), msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 20 opens the series for openid. ABUtil decides which series screen is used
                // when the notification is posted, not when it is tapped.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if ("21".equals(message_type)) {
                // Type 21 opens the related discussions for the series in openid, above
                // HomeActivity on INDEX_DISCUSS.
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForRelatedDiscussion(context, mJPushMessageBean.getOpenid(), HomeActivity.INDEX_DISCUSS, msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if ("22".equalsIgnoreCase(message_type)) {
                //询价
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForAskDetail(context, mJPushMessageBean.getOpenid(), msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 22 always opens the price detail for openid above HomeActivity on
                // INDEX_HOME. Unlike types 1, 2 and 4, anonymous users are not sent to login.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("24", message_type)) {
                //口碑
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForSeriesReputation(context, mJPushMessageBean.getOpenid(), HomeActivity.INDEX_HOME, msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 24 opens the reputation list for the series in openid, above HomeActivity
                // on INDEX_HOME.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("25", message_type)) {
                //经销商报价
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForDealersList(context, mJPushMessageBean.getOpenid(), HomeActivity.INDEX_HOME, msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 25 opens NewQuoteDetailActivity for the series in openid, above
                // HomeActivity on INDEX_HOME.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("26", message_type)) {
                // Type 26 opens HomeActivity alone on INDEX_HOME, the same target as type 15.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", HomeActivity.INDEX_HOME);
                it.putExtra("jpush_msg_id", msgId);
                PendingIntent pd = PendingIntent.getActivity(context,
                        requestCode, it, Intent.FLAG_ACTIVITY_NEW_TASK);
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message).setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_notify).setContentIntent(pd).setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            } else if ("29".equals(message_type)) {
                // Type 29 opens the news detail only when is_self is set. Otherwise it opens
                // HomeActivity on INDEX_INFORMATION.
                PendingIntent pd = null;
                // When is_self holds, getIntentsForSubscribeNews uses is_third to pick the
                // external or the in-app news screen.
                if (mJPushMessageBean.is_self()) {
                    Intent[] intents = getIntentsForSubscribeNews(context, mJPushMessageBean.getOpenid(), HomeActivity.INDEX_INFORMATION, msgId, mJPushMessageBean);
                    pd = PendingIntent.getActivities(context,
                            requestCode,
                            intents,
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    Intent it = new Intent(context, HomeActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("index", HomeActivity.INDEX_INFORMATION);
                    it.putExtra("jpush_msg_id", msgId);
                    pd = PendingIntent.getActivity(context,
                            requestCode, it, Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker)
                        .setDefaults(defaults)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setChannelId(context.getPackageName())
                        .build();

                nm.notify(notifactionId, notification);
            } else if (StringUtils.equals("30", message_type)) {
                //车型排行
                PendingIntent pd = PendingIntent.getActivities(context,
                        requestCode,
                        getIntentsForCarRanking(context, mJPushMessageBean.getOpenid(), HomeActivity.INDEX_HOME, msgId),
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 30 opens the car ranking screen above HomeActivity on INDEX_HOME. No id
                // from the bean is passed on.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentIntent(pd)
                        .setTicker(ticker).setDefaults(defaults).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setChannelId(context.getPackageName()).build();
                nm.notify(notifactionId, notification);
            }

            // Reached for every type, matched or not, so the recorded id is saved even when
            // nothing was posted. An exception anywhere above skips this save.
            serializableMsg_list(context);
        } catch (Exception e) {
            // Failures are logged to the app log file. Whatever had not yet run in the branch,
            // including the save, is skipped.
            FileUtil.saveLog("PushUtil" + "buildNotificationException:" + e.toString());
        }
    }

    /**
     * Builds a two-entry back stack: HomeActivity on INDEX_MINE and the message id, then the price
     * detail or login screen. Back from the second screen returns to HomeActivity.
     */
    private Intent[] getIntentsForPrice(Context context, String openId, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        // makeRestartActivityTask sets NEW_TASK and CLEAR_TASK, so the tap wipes the app's
        // existing task and HomeActivity becomes its root. PendingIntent.getActivities also needs
        // NEW_TASK on the first intent.
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", HomeActivity.INDEX_MINE);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);
        // The anonymity check runs when the notification is built. A user who logs in before
        // tapping still lands on the login screen.
        if (SharedPreferencesManager.getInstance().isAnony(context)) {
            //游客跳转登录
            intents[1] = new Intent(context, LoginActivity.class);
        } else {
            intents[1] = new Intent(context, AskPriceDetailActivity.class);
            intents[1].putExtra("ask_price_id", openId);
        }

        return intents;
    }

    /**
     * Builds the two-screen stack for types 3, 27 and 28: HomeActivity on INDEX_MINE with the
     * message id, then the notice list with no extras.
     */
    private Intent[] getIntentsForDiscuss(Context context, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", HomeActivity.INDEX_MINE);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);

        intents[1] = new Intent(context, MyNoticeListActivity.class);

        return intents;
    }

    /**
     * homeIndex goes to HomeActivity as its index extra. Callers pass HomeActivity.INDEX_DISCUSS
     * for type 16 and HomeActivity.INDEX_HOME for flow_type 3.
     */
    private Intent[] getIntentsForDiscussDetail(Context context, String openId, int homeIndex, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", homeIndex);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);

        // The discussion is looked up by openid, passed under the key discussion_id.
        intents[1] = new Intent(context, NewDiscussDetailActivity.class);
        intents[1].putExtra("discussion_id", openId);

        return intents;
    }

    /**
     * Builds the promotion page stack for flow_type 2: HomeActivity on INDEX_HOME, then
     * HomeWebView loading url under a fixed title.
     */
    private Intent[] getIntentsForFavourDetail(Context context, String url, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);

        intents[1] = new Intent(context, HomeWebView.class);
        intents[1].putExtra("title", "优惠详情");
        intents[1].putExtra("url", url);
        // The share flag is read from preferences when the notification is built. A later change
        // to that setting does not reach a notification that is already posted.
        boolean flg = SharedPreferencesManager.getInstance().getShare_promotion();
        intents[1].putExtra("share_flg", flg);
        return intents;
    }

    /**
     * Builds the review page stack for flow_type 1. It matches the promotion stack, except that
     * sharing is always on, with the share_type 127 that the news detail also uses.
     */
    private Intent[] getIntentsForReviewsDetail(Context context, String url, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);

        intents[1] = new Intent(context, HomeWebView.class);
        intents[1].putExtra("title", "评测内容");
        intents[1].putExtra("url", url);
        intents[1].putExtra("share_flg", true);
        intents[1].putExtra("share_type", 127);
        return intents;
    }

    private Intent[] getIntentsForSeriesDetail(Context context, String openId, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);

        // ABUtil.isSeriesFlow picks SeriesMainActivity or SeriesActivity, and both are given the
        // same series_id extra.
        if (ABUtil.isSeriesFlow(context)) {
            intents[1] = new Intent(context, SeriesMainActivity.class);
        } else {
            intents[1] = new Intent(context, SeriesActivity.class);
        }
        intents[1].putExtra("series_id", openId);
        return intents;
    }

    /**
     * Differs from getIntentsForPrice in two ways: the home tab is INDEX_HOME instead of
     * INDEX_MINE, and the target is always AskPriceDetailActivity.
     */
    private Intent[] getIntentsForAskDetail(Context context, String openId, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);
        intents[1] = new Intent(context, AskPriceDetailActivity.class);
        intents[1].putExtra("ask_price_id", openId);
        return intents;
    }

    /**
     * Builds the related discussion list keyed by openid under series_id. homeIndex becomes
     * HomeActivity's tab; its type 21 caller passes INDEX_DISCUSS.
     */
    private Intent[] getIntentsForRelatedDiscussion(Context context, String openId, int homeIndex, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", homeIndex);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);
        intents[1] = new Intent(context, RelatedDiscussionActivity.class);
        intents[1].putExtra("series_id", openId);
        return intents;
    }

    /**
     * Builds the news detail stack for type 29 when is_self holds. Apart from the tab and the
     * message id, every extra is read from the bean: the detail and share urls, title,
     * description, picture and mina_path.
     */
    private Intent[] getIntentsForSubscribeNews(Context context, String openId, int homeIndex, String jpush_msg_id,
                                                JPushMessageBean mJPushMessageBean) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", homeIndex);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);
        // is_third selects OutsideNewsDetailWebViewActivity; otherwise the in-app news screen is
        // used. Both receive the same extras.
        if (mJPushMessageBean.is_third()) {
            intents[1] = new Intent(context, OutsideNewsDetailWebViewActivity.class);
        } else {
            intents[1] = new Intent(context, InformationDetailWebViewActivity.class);
        }
        intents[1].putExtra("title", "资讯详情");
        intents[1].putExtra("newID", mJPushMessageBean.getOpenid());
        intents[1].putExtra("url", mJPushMessageBean.getDetail_url());
        intents[1].putExtra("shareTitle", mJPushMessageBean.getTitle());
        intents[1].putExtra("shareUrl", mJPushMessageBean.getShare_url());
        intents[1].putExtra("content", mJPushMessageBean.getDesc());
        intents[1].putExtra("img_url", mJPushMessageBean.getPic());
        intents[1].putExtra("share_flg", true);
        intents[1].putExtra("share_type", 127);
        intents[1].putExtra("mina_path", mJPushMessageBean.getMinaPath());
        return intents;
    }

    /**
     * Builds the reputation list stack for type 24. Its only caller passes INDEX_HOME as the tab.
     */
    private Intent[] getIntentsForSeriesReputation(Context context, String openId, int homeIndex, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", homeIndex);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);
        intents[1] = new Intent(context, SeriesReputationListActivity.class);
        intents[1].putExtra("series_id", openId);
        return intents;
    }

    /**
     * Builds the dealer quote stack for type 25, keyed by openid under series_id, above
     * HomeActivity on homeIndex.
     */
    private Intent[] getIntentsForDealersList(Context context, String openId, int homeIndex, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", homeIndex);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);
        intents[1] = new Intent(context, NewQuoteDetailActivity.class);
        intents[1].putExtra("series_id", openId);
        return intents;
    }

    /**
     * Builds the car ranking stack for type 30. Only HomeActivity receives extras; the ranking
     * screen opens with none.
     */
    private Intent[] getIntentsForCarRanking(Context context, String openId, int homeIndex, String jpush_msg_id) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[0].putExtra("index", homeIndex);
        intents[0].putExtra("jpush_msg_id", jpush_msg_id);
        intents[1] = new Intent(context, CarRankingMainActivity.class);

        return intents;
    }

    /**
     * Opens the screens for a tapped message at once through context.startActivities, using the
     * same type codes as buildNotification. It skips the token check and the duplicate check,
     * records the id unconditionally and saves msg_list at the end. Unknown types, and type 18
     * with an unknown flow_type, open nothing.
     */
    public synchronized void notificationClickedFun(Context context, MessageBean mMessageBean,
                                                    JPushMessageBean mJPushMessageBean) {

        // Reloading first keeps entries written by the other paths. The put below then overwrites
        // any earlier timestamp for this id with the current second.
        unSerializableMsg_list(context);
        String msgId = mMessageBean.getPush_log_id();
        // Recording the id here means buildNotification skips a later display message with the
        // same push_log_id. As in buildNotification, the put is outside the try and the save is
        // inside it.
        msg_list.put(msgId, String.valueOf(System.currentTimeMillis() / 1000));
        try {

            String message_type = "";
            PushDataManager.getInstance().setPushData(context, mJPushMessageBean);
            if (mJPushMessageBean != null) {
                message_type = mJPushMessageBean.getContent_type();
            }

            // Types 1, 2 and 4 share one target here, even though buildNotification gives types 1
            // and 2 a custom layout.
            if (StringUtils.equals("1", message_type)
                    || StringUtils.equals("2", message_type)
                    || StringUtils.equals("4", message_type)) {
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
                // finishes anything above an existing HomeActivity, rather than clearing the whole
                // task as makeRestartActivityTask does on the notification path.
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_MINE);
                intents[0].putExtra("jpush_msg_id", msgId);
                // The anonymity check runs at tap time here, whereas the notification path fixed
                // it when the notification was posted.
                if (SharedPreferencesManager.getInstance().isAnony(context)) {
                    //游客跳转登录
                    intents[1] = new Intent(context, LoginActivity.class);
                } else {
                    intents[1] = new Intent(context, AskPriceDetailActivity.class);
                    intents[1].putExtra("ask_price_id", mJPushMessageBean.getOpenid());
                }
                // startActivities puts both screens on the stack, so back from the detail returns
                // to HomeActivity on INDEX_MINE.
                context.startActivities(intents);
            } else if (StringUtils.equals("3", message_type) || StringUtils.equals("27", message_type) || StringUtils.equals("28", message_type)) {
                // Types 3, 27 and 28 open the notice list. Unlike the notification path,
                // HomeActivity gets no jpush_msg_id here.
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_MINE);
                intents[1] = new Intent(context, MyNoticeListActivity.class);
                context.startActivities(intents);
            } else if (StringUtils.equals("11", message_type)) {
                //设置红点
                PushDataManager.getInstance().setSpecialRedFlag(context, true);
                // Type 11 raises the red flag at tap time on this path, then opens HomeActivity
                // alone on INDEX_MINE.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("index", HomeActivity.INDEX_MINE);
                it.putExtra("jpush_msg_id", msgId);
                context.startActivity(it);
            } else if (StringUtils.equals("14", message_type)) {
                //意见反馈
                //设置红点
                PushDataManager.getInstance().setFeedbackRedFlag(context, true);
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("index", HomeActivity.INDEX_MINE);
                it.putExtra("jpush_msg_id", msgId);
                context.startActivity(it);
                //修改*我的-售价请求按钮状态
                Intent broadcastIntent = new Intent("refresh_bargain_order_status");
                // Sent after startActivity returns, so an exception from the launch skips the
                // broadcast.
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            } else if (StringUtils.equals("15", message_type)) {
                // Type 15 opens HomeActivity alone on INDEX_HOME.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("index", HomeActivity.INDEX_HOME);
                it.putExtra("jpush_msg_id", msgId);
                context.startActivity(it);
            } else if (StringUtils.equals("16", message_type)) {
                //讨论详情
                Intent[] intents = new Intent[2];
                // Type 16 opens the discussion by openid above HomeActivity on INDEX_DISCUSS.
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_DISCUSS);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, NewDiscussDetailActivity.class);
                intents[1].putExtra("discussion_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if ("18".equalsIgnoreCase(message_type)) {
                Intent[] intents = null;
                // The three flow_type cases rebuild inline the same second screens as
                // getIntentsForReviewsDetail, getIntentsForFavourDetail and
                // getIntentsForDiscussDetail. They use CLEAR_TOP instead of a task restart.
                switch (mJPushMessageBean.getFlow_type()) {
                    case 1: {
                        intents = new Intent[2];
                        intents[0] = new Intent(context, HomeActivity.class);
                        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                        intents[0].putExtra("jpush_msg_id", msgId);
                        intents[1] = new Intent(context, HomeWebView.class);
                        intents[1].putExtra("title", "评测内容");
                        intents[1].putExtra("url", mJPushMessageBean.getFlow_url());
                        intents[1].putExtra("share_flg", true);
                        intents[1].putExtra("share_type", 127);
                        break;
                    }
                    case 2: {
                        intents = new Intent[2];
                        intents[0] = new Intent(context, HomeActivity.class);
                        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                        intents[0].putExtra("jpush_msg_id", msgId);
                        intents[1] = new Intent(context, HomeWebView.class);
                        intents[1].putExtra("title", "优惠详情");
                        intents[1].putExtra("url", mJPushMessageBean.getFlow_url());
                        // Read at tap time here, so the current promotion share setting applies.
                        boolean flg = SharedPreferencesManager.getInstance().getShare_promotion();
                        intents[1].putExtra("share_flg", flg);
                        break;
                    }
                    case 3: {
                        intents = new Intent[2];
                        intents[0] = new Intent(context, HomeActivity.class);
                        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                        intents[0].putExtra("jpush_msg_id", msgId);
                        intents[1] = new Intent(context, NewDiscussDetailActivity.class);
                        intents[1].putExtra("discussion_id", mJPushMessageBean.getOpenid());
                        break;
                    }
                    // An unknown flow_type leaves intents null and nothing is opened. The
                    // notification path falls back to HomeActivity in the same case.
                    default:
                        break;
                }
                if (intents != null) {
                    context.startActivities(intents);
                }
            } else if ("20".equalsIgnoreCase(message_type)) {
                //车系详情
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                // ABUtil is consulted at tap time on this path.
                if (ABUtil.isSeriesFlow(context)) {
                    intents[1] = new Intent(context, SeriesMainActivity.class);
                } else {
                    intents[1] = new Intent(context, SeriesActivity.class);
                }
                intents[1].putExtra("series_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if ("21".equals(message_type)) {
                //下发社区
                Intent[] intents = new Intent[2];
                // Type 21 uses INDEX_DISCUSS for HomeActivity, the same as the notification path.
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_DISCUSS);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, RelatedDiscussionActivity.class);
                intents[1].putExtra("series_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if ("22".equalsIgnoreCase(message_type)) {
                //询价
                Intent[] intents = new Intent[2];
                // Type 22 skips the anonymity check, as it does on the notification path.
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, AskPriceDetailActivity.class);
                intents[1].putExtra("ask_price_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if (StringUtils.equals("24", message_type)) {
                //口碑
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, SeriesReputationListActivity.class);
                intents[1].putExtra("series_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if (StringUtils.equals("25", message_type)) {
                //经销商报价
                Intent[] intents = new Intent[2];
                // Type 25 opens the dealer quote screen for the series in openid.
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, NewQuoteDetailActivity.class);
                intents[1].putExtra("series_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if (StringUtils.equals("26", message_type)) {
                // Type 26 matches type 15: HomeActivity alone on INDEX_HOME.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("index", HomeActivity.INDEX_HOME);
                it.putExtra("jpush_msg_id", msgId);
                context.startActivity(it);
            } else if ("29".equals(message_type)) {
                // is_self decides between the news detail stack and HomeActivity on
                // INDEX_INFORMATION. is_third then picks the external or the in-app news screen.
                if (mJPushMessageBean.is_self()) {
                    Intent[] intents = new Intent[2];
                    intents[0] = new Intent(context, HomeActivity.class);
                    intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intents[0].putExtra("index", HomeActivity.INDEX_INFORMATION);
                    intents[0].putExtra("jpush_msg_id", msgId);
                    if (mJPushMessageBean.is_third()) {
                        intents[1] = new Intent(context, OutsideNewsDetailWebViewActivity.class);
                    } else {
                        intents[1] = new Intent(context, InformationDetailWebViewActivity.class);
                    }
                    intents[1].putExtra("title", "资讯详情");
                    intents[1].putExtra("newID", mJPushMessageBean.getOpenid());
                    intents[1].putExtra("url", mJPushMessageBean.getDetail_url());
                    intents[1].putExtra("shareTitle", mJPushMessageBean.getTitle());
                    intents[1].putExtra("shareUrl", mJPushMessageBean.getShare_url());
                    intents[1].putExtra("content", mJPushMessageBean.getDesc());
                    intents[1].putExtra("img_url", mJPushMessageBean.getPic());
                    intents[1].putExtra("share_flg", true);
                    intents[1].putExtra("share_type", 127);
                    intents[1].putExtra("mina_path", mJPushMessageBean.getMinaPath());
                    context.startActivities(intents);
                } else {
                    Intent it = new Intent(context, HomeActivity.class);
                    // This fallback sets NEW_TASK without CLEAR_TOP, unlike every other
                    // HomeActivity launch in this method.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("index", HomeActivity.INDEX_INFORMATION);
                    it.putExtra("jpush_msg_id", msgId);
                    context.startActivity(it);
                }
            } else if (StringUtils.equals("30", message_type)) {
                //车型排行
                Intent[] intents = new Intent[2];
                // Type 30 opens the car ranking screen with no extras.
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, CarRankingMainActivity.class);
                context.startActivities(intents);
            }

            // Saved after the launch for every type, so the id recorded above persists. An
            // exception in a branch skips the save.
            serializableMsg_list(context);
        } catch (Exception e) {
            FileUtil.saveLog("PushUtil" + "buildNotificationException:" + e.toString());
        }
    }

    /**
     * Handles a Huawei notification click. Targets mirror notificationClickedFun, but most first
     * intents use NEW_TASK without CLEAR_TOP, and some indexes differ, for example INDEX_DISCUSS for type 3.
     */
    public synchronized void hmsNotificationClickedFun(Context context, MessageBean mMessageBean,
                                                       JPushMessageBean mJPushMessageBean) {

        // Runs the same reload-and-record steps as notificationClickedFun, so a Huawei tap also
        // suppresses a later display of the same id.
        unSerializableMsg_list(context);
        String msgId = mMessageBean.getPush_log_id();
        msg_list.put(msgId, String.valueOf(System.currentTimeMillis() / 1000));
        try {

            String message_type = "";
            // Push data is stored for every Huawei tap before the type is read, as on the other
            // paths.
            PushDataManager.getInstance().setPushData(context, mJPushMessageBean);
            if (mJPushMessageBean != null) {
                message_type = mJPushMessageBean.getContent_type();
            }

            // Types 1, 2 and 4 check anonymity at tap time. They open login or the price detail
            // above HomeActivity on INDEX_MINE.
            if (StringUtils.equals("1", message_type)
                    || StringUtils.equals("2", message_type)
                    || StringUtils.equals("4", message_type)) {
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[0].putExtra("index", HomeActivity.INDEX_MINE);
                intents[0].putExtra("jpush_msg_id", msgId);
                if (SharedPreferencesManager.getInstance().isAnony(context)) {
                    //游客跳转登录
                    intents[1] = new Intent(context, LoginActivity.class);
                } else {
                    intents[1] = new Intent(context, AskPriceDetailActivity.class);
                    intents[1].putExtra("ask_price_id", mJPushMessageBean.getOpenid());
                }
                context.startActivities(intents);
            } else if (StringUtils.equals("3", message_type)) {
                // Only type 3 matches here, and no jpush_msg_id is attached. Types 27 and 28 fall
                // through every branch and open nothing on the Huawei path.
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[0].putExtra("index", HomeActivity.INDEX_DISCUSS);
                intents[1] = new Intent(context, MyNoticeListActivity.class);
                context.startActivities(intents);
            } else if (StringUtils.equals("11", message_type)) {
                //设置红点
                PushDataManager.getInstance().setSpecialRedFlag(context, true);
                // Type 11 raises the red flag at tap time, as notificationClickedFun does.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", HomeActivity.INDEX_MINE);
                it.putExtra("jpush_msg_id", msgId);
                context.startActivity(it);
            } else if (StringUtils.equals("14", message_type)) {
                //意见反馈
                //设置红点
                PushDataManager.getInstance().setFeedbackRedFlag(context, true);
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", HomeActivity.INDEX_MINE);
                it.putExtra("jpush_msg_id", msgId);
                context.startActivity(it);
                //修改*我的-售价请求按钮状态
                Intent broadcastIntent = new Intent("refresh_bargain_order_status");
                // The same local broadcast as on the other paths, sent after the launch.
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            } else if (StringUtils.equals("15", message_type)) {
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", HomeActivity.INDEX_HOME);
                it.putExtra("jpush_msg_id", msgId);
                context.startActivity(it);
            } else if (StringUtils.equals("16", message_type)) {
                //讨论详情
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[0].putExtra("index", HomeActivity.INDEX_DISCUSS);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, NewDiscussDetailActivity.class);
                intents[1].putExtra("discussion_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if ("18".equalsIgnoreCase(message_type)) {
                Intent[] intents = null;
                // The same three flow_type cases as notificationClickedFun, and an unknown value
                // again opens nothing.
                switch (mJPushMessageBean.getFlow_type()) {
                    case 1: {
                        intents = new Intent[2];
                        intents[0] = new Intent(context, HomeActivity.class);
                        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                        intents[0].putExtra("jpush_msg_id", msgId);
                        intents[1] = new Intent(context, HomeWebView.class);
                        intents[1].putExtra("title", "评测内容");
                        intents[1].putExtra("url", mJPushMessageBean.getFlow_url());
                        intents[1].putExtra("share_flg", true);
                        intents[1].putExtra("share_type", 127);
                        break;
                    }
                    case 2: {
                        intents = new Intent[2];
                        intents[0] = new Intent(context, HomeActivity.class);
                        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                        intents[0].putExtra("jpush_msg_id", msgId);
                        intents[1] = new Intent(context, HomeWebView.class);
                        intents[1].putExtra("title", "优惠详情");
                        intents[1].putExtra("url", mJPushMessageBean.getFlow_url());
                        // The promotion share flag is read at tap time.
                        boolean flg = SharedPreferencesManager.getInstance().getShare_promotion();
                        intents[1].putExtra("share_flg", flg);
                        break;
                    }
                    case 3: {
                        intents = new Intent[2];
                        intents[0] = new Intent(context, HomeActivity.class);
                        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                        intents[0].putExtra("jpush_msg_id", msgId);
                        intents[1] = new Intent(context, NewDiscussDetailActivity.class);
                        intents[1].putExtra("discussion_id", mJPushMessageBean.getOpenid());
                        break;
                    }
                    default:
                        break;
                }
                if (intents != null) {
                    context.startActivities(intents);
                }
            } else if ("20".equalsIgnoreCase(message_type)) {
                //车系详情
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                // ABUtil picks the series screen at tap time.
                if (ABUtil.isSeriesFlow(context)) {
                    intents[1] = new Intent(context, SeriesMainActivity.class);
                } else {
                    intents[1] = new Intent(context, SeriesActivity.class);
                }
                intents[1].putExtra("series_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if ("21".equals(message_type)) {
                //下发社区
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 21 again uses INDEX_DISCUSS for HomeActivity.
                intents[0].putExtra("index", HomeActivity.INDEX_DISCUSS);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, RelatedDiscussionActivity.class);
                intents[1].putExtra("series_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if ("22".equalsIgnoreCase(message_type)) {
                //询价
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, AskPriceDetailActivity.class);
                intents[1].putExtra("ask_price_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if (StringUtils.equals("24", message_type)) {
                //口碑
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, SeriesReputationListActivity.class);
                intents[1].putExtra("series_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if (StringUtils.equals("25", message_type)) {
                //经销商报价
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                intents[1] = new Intent(context, NewQuoteDetailActivity.class);
                intents[1].putExtra("series_id", mJPushMessageBean.getOpenid());
                context.startActivities(intents);
            } else if (StringUtils.equals("26", message_type)) {
                // Type 26 opens HomeActivity alone on INDEX_HOME.
                Intent it = new Intent(context, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", HomeActivity.INDEX_HOME);
                it.putExtra("jpush_msg_id", msgId);
                context.startActivity(it);
            } else if (StringUtils.equals("29", message_type)) {
                // This path passes INDEX_DISCUSS to HomeActivity for news detail, where
                // notificationClickedFun passes INDEX_INFORMATION.
                if (mJPushMessageBean.is_self()) {
                    Intent[] intents = new Intent[2];
                    intents[0] = new Intent(context, HomeActivity.class);
                    // This stack and type 30 below add CLEAR_TOP; the other Huawei launches do
                    // not.
                    intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intents[0].putExtra("index", HomeActivity.INDEX_DISCUSS);
                    intents[0].putExtra("jpush_msg_id", msgId);
                    if (mJPushMessageBean.is_third()) {
                        intents[1] = new Intent(context, OutsideNewsDetailWebViewActivity.class);
                    } else {
                        intents[1] = new Intent(context, InformationDetailWebViewActivity.class);
                    }
                    intents[1].putExtra("title", "资讯详情");
                    intents[1].putExtra("newID", mJPushMessageBean.getOpenid());
                    intents[1].putExtra("url", mJPushMessageBean.getDetail_url());
                    intents[1].putExtra("shareTitle", mJPushMessageBean.getTitle());
                    intents[1].putExtra("shareUrl", mJPushMessageBean.getShare_url());
                    intents[1].putExtra("content", mJPushMessageBean.getDesc());
                    intents[1].putExtra("img_url", mJPushMessageBean.getPic());
                    intents[1].putExtra("share_flg", true);
                    intents[1].putExtra("share_type", 127);
                    intents[1].putExtra("mina_path", mJPushMessageBean.getMinaPath());
                    context.startActivities(intents);
                } else {
                    // The fallback uses INDEX_INFORMATION, although the detail stack just above
                    // uses INDEX_DISCUSS.
                    Intent it = new Intent(context, HomeActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("index", HomeActivity.INDEX_INFORMATION);
                    it.putExtra("jpush_msg_id", msgId);
                    context.startActivity(it);
                }
            } else if (StringUtils.equals("30", message_type)) {
                //车型排行
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(context, HomeActivity.class);
                intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents[0].putExtra("index", HomeActivity.INDEX_HOME);
                intents[0].putExtra("jpush_msg_id", msgId);
                // Type 30 opens the ranking screen with no extras.
                intents[1] = new Intent(context, CarRankingMainActivity.class);
                context.startActivities(intents);
            }

            // Saved after any launch. An exception above skips the save, and the next load then
            // replaces memory with the file.
            serializableMsg_list(context);
        } catch (Exception e) {
            FileUtil.saveLog("PushUtil" + "buildNotificationException:" + e.toString());
        }
    }

    /**
     * Map to json字符串
     *
     * @param map
     * @return
     */
    private String hashMapToJson(Map<String, String> map) {
        // A map of strings becomes a flat JSON object; for example, one entry from a to "1" gives
        // {"a":"1"}. A null map gives the text null.
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * json to map
     *
     * @param json
     * @return
     */
    private Map<String, String> jsonToMap(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * Serializing msg_list
     */
    public boolean serializableMsg_list(Context mContext) {
        // Stays false unless the map is written, flushed and closed without error.
        boolean success = false;
        FileOutputStream fos = null;
        try {
            // unSerializableMsg_list reads the same fixed file name.
            String filename = "msg_list" + ".er";

            // MODE_PRIVATE replaces the file's contents on each save, so the file holds the whole
            // map as it stands now and is never appended to.
            fos = mContext.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            // Java serialization writes the HashMap as a single object. The read side casts it
            // back to HashMap<String, String>.
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(msg_list);

            os.flush();
            os.close();
            // fos is closed here and again in finally; closing an already closed stream has no
            // further effect.
            fos.close();
            success = true;
        } catch (Exception ex) {
            // Errors are only printed. The callers in this class ignore the returned flag and
            // carry on with the map in memory.
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }

        return success;
    }

    /**
     * UnSerializing
     *
     * @param mContext
     */
    @SuppressWarnings("unchecked")
    private boolean unSerializableMsg_list(Context mContext) {
        // Stays false unless the file is read and every entry is checked without error.
        boolean success = false;
        FileInputStream fis = null;

        try {
            String filename = "msg_list" + ".er";

            // A missing file throws here before msg_list is touched, so the map in memory stays as
            // it was; this is the case before the first save.
            fis = mContext.openFileInput(filename);
            ObjectInputStream oin = new ObjectInputStream(fis);
            // A successful read replaces the whole map and discards any ids added in memory since
            // the last save.
            msg_list = (HashMap<String, String>) oin.readObject();

            // A null or empty result skips pruning, and the field still takes that result.
            if (msg_list != null && !msg_list.isEmpty()) {

                // Ages are compared in seconds, the same unit the put calls store.
                long currTime = System.currentTimeMillis() / 1000;
                Iterator<String> iterator = msg_list.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (StringUtils.isNotBlank(msg_list.get(key))) {
                        // Blank values are never parsed, so they are never pruned. A value that is
                        // not a number throws here and ends pruning part way; the loaded map stays
                        // in the field and the method returns false.
                        long time = Long.parseLong(msg_list.get(key));
                        //超过7天就删除
                        if (currTime - time > 60 * 60 * 24 * 7) {
                            // 60*60*24*7 is 604800 seconds. An entry stored at 1000000 is removed
                            // once the current second reaches 1604801. At exactly 1604800 the
                            // difference equals the limit, so the entry stays. Removing through
                            // the iterator avoids a ConcurrentModificationException while walking
                            // keySet.
                            iterator.remove();
                        }
                    }
                }

            }

            oin.close();
            fis.close();
            // Pruned entries reach the file only at the next save.
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }

        return success;
    }


    //创建通知渠道
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createChannel(Context context, NotificationManager nm) {
        // @RequiresApi only affects lint. This runtime check makes the method do nothing on
        // devices below O.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id is the package name, the same id that every notification in
            // buildNotification passes to setChannelId. The channel has default importance and
            // uses the app name as its label.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }
    }
}
