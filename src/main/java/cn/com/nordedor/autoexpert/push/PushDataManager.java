package cn.com.nordedor.autoexpert.push;

import android.content.Context;
import android.content.Intent;

import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.GetBubbleBean;
import cn.com.nordedor.autoexpert.beans.JPushMessageBean;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

/**
 * Unread counters of the current user, kept in memory. Every change is announced with the local
 * "push_message_broadcast" (HomeActivity, InformationFragment) and the app-wide
 * "jpush_message_broadcast" (NewMineFragment); receivers re-read the getters.
 */
public class PushDataManager {
    private static PushDataManager instance;

    private int replyCnt;
    private int discussionsCnt;
    private int giftUnreadCnt;
    private int bargainOrderCnt;
    private int orderCnt;
    private int followCnt;
    private int cashesCnt;
    private int newsCommentCnt;
    private int subscribeNewsCnt;
    private boolean specialRedFlag;
    private boolean feedbackRedFlag;

    public static synchronized PushDataManager getInstance() {
        if (instance == null) {
            instance = new PushDataManager();
        }
        return instance;
    }

    private void notifyChanged(Context context) {
        ((SosocarApplication) context.getApplicationContext()).getLbm()
                .sendBroadcast(new Intent("push_message_broadcast"));
        Intent intent = new Intent("jpush_message_broadcast");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Takes the counts a push carries and stores its share flags. */
    public void setPushData(Context context, JPushMessageBean bean) {
        if (bean == null) {
            return;
        }
        replyCnt = bean.getReply_cnt();
        discussionsCnt = bean.getDiscussions_cnt();
        giftUnreadCnt = bean.getGift_unread_cnt();
        bargainOrderCnt = bean.getBargain_cnt();
        orderCnt = bean.getSpecial_order_cnt();
        followCnt = bean.getFollow_flow_cnt();
        cashesCnt = bean.getCashes_cnt();
        newsCommentCnt = bean.getNews_comment_cnt();
        subscribeNewsCnt = bean.getSubscribe_news_cnt();
        SharedPreferencesManager.getInstance().setJPushData(context, bean);
        notifyChanged(context);
    }

    /** Same as setPushData, for the bubble data the server returns on request. */
    public void setBubbleData(Context context, GetBubbleBean bean) {
        if (bean == null) {
            return;
        }
        replyCnt = bean.getReply_cnt();
        discussionsCnt = bean.getDiscusstion_cnt();
        giftUnreadCnt = bean.getGift_unread_cnt();
        bargainOrderCnt = bean.getBargain_cnt();
        orderCnt = bean.getSpecial_order_cnt();
        followCnt = bean.getFollow_flow_cnt();
        cashesCnt = bean.getCashes_cnt();
        newsCommentCnt = bean.getNews_comment_cnt();
        subscribeNewsCnt = bean.getSubscribe_news_cnt();
        SharedPreferencesManager.getInstance().setBubbleData(context, bean);
        notifyChanged(context);
    }

    public int getReplyCnt() {
        return replyCnt;
    }

    public void setReplyCnt(Context context, int cnt) {
        replyCnt = cnt;
        notifyChanged(context);
    }

    public int getDiscussionsCnt() {
        return discussionsCnt;
    }

    public void setDiscussionsCnt(Context context, int cnt) {
        discussionsCnt = cnt;
        notifyChanged(context);
    }

    public void setGiftUnreadCnt(Context context, int cnt) {
        giftUnreadCnt = cnt;
        notifyChanged(context);
    }

    public void setBargainOrderCnt(Context context, int cnt) {
        bargainOrderCnt = cnt;
        notifyChanged(context);
    }

    public int getOrderCnt() {
        return orderCnt;
    }

    public void setOrderCnt(Context context, int cnt) {
        orderCnt = cnt;
        notifyChanged(context);
    }

    public void setFollowCnt(Context context, int cnt) {
        followCnt = cnt;
        notifyChanged(context);
    }

    public int getCashesCnt() {
        return cashesCnt;
    }

    public void setCashesCnt(Context context, int cnt) {
        cashesCnt = cnt;
        notifyChanged(context);
    }

    public int getNewsCommentCnt() {
        return newsCommentCnt;
    }

    public void setNewsCommentCnt(Context context, int cnt) {
        newsCommentCnt = cnt;
        notifyChanged(context);
    }

    public int getSubscribeNewsCnt() {
        return subscribeNewsCnt;
    }

    public void setSubscribeNewsCnt(Context context, int cnt) {
        subscribeNewsCnt = cnt;
        notifyChanged(context);
    }

    public void setSpecialRedFlag(Context context, boolean flag) {
        specialRedFlag = flag;
        notifyChanged(context);
    }

    public void setFeedbackRedFlag(Context context, boolean flag) {
        feedbackRedFlag = flag;
        notifyChanged(context);
    }
}
