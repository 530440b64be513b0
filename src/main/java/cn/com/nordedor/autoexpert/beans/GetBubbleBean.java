/*
 * Holds a snapshot of thirteen int counters and six boolean flags, each with a plain getter and
 * setter and no other logic. An instance serves as the data of GetBubbleDataBean and as the
 * bubble_data of GetMineBubbleBaseBean's inner holder. Unset counters read as 0 and unset flags as
 * false, so a missing value cannot be told apart from a real zero or false. Unlike the holders in
 * FormulaBean, it is not Serializable.
 */
package cn.com.nordedor.autoexpert.beans;

public class GetBubbleBean {
    private int discusstion_cnt;    //讨论数
    private int reply_cnt;      //话题回复数
    /**
     * Counters have no bounds check: setters store any int, including negatives, exactly as given.
     */
    private int cashes_cnt;
    private int gift_unread_cnt;    //未读礼物数量
    private int follow_flow_cnt;    //消息数
    /**
     * Flags record only on or off; none of the six has a matching counter.
     */
    private boolean share_coupons;       //新优惠券分享
    private boolean share_welfare;
    private boolean share_car;           //分享车
    private boolean share_car_pic;       //分享买家秀
    private int subscribe_news_cnt;     //订阅消息数量
    private int news_comment_cnt;   //新闻评论数量
    /**
     * Stored independently; nothing here derives it from the other counters, so keeping it
     * consistent with them is up to whoever sets the values.
     */
    private int badge;
    private boolean share_discuss;
    private boolean share_promotion;
    private int feedback_cnt;         //投诉意见数量统计
    private int bid_order_cnt;  //底价车辆数量
    private int bargain_cnt;    //砍价数量
    private int maintenance_cnt;    //车主养护数量
    private int special_order_cnt;

    /**
     * Accessors are plain field reads and writes with no locking or validation.
     */
    public int getReply_cnt() {
        return reply_cnt;
    }

    public void setReply_cnt(int reply_cnt) {
        this.reply_cnt = reply_cnt;
    }

    public int getDiscusstion_cnt() {
        return discusstion_cnt;
    }

    public void setDiscusstion_cnt(int discusstion_cnt) {
        this.discusstion_cnt = discusstion_cnt;
    }

    public int getGift_unread_cnt() {
        return gift_unread_cnt;
    }

    public void setGift_unread_cnt(int gift_unread_cnt) {
        this.gift_unread_cnt = gift_unread_cnt;
    }

    public int getCashes_cnt() {
        return cashes_cnt;
    }

    public void setCashes_cnt(int cashes_cnt) {
        this.cashes_cnt = cashes_cnt;
    }

    public int getSpecial_order_cnt() {
        return special_order_cnt;
    }

    public void setSpecial_order_cnt(int special_order_cnt) {
        this.special_order_cnt = special_order_cnt;
    }

    public boolean isShare_welfare() {
        return share_welfare;
    }

    public void setShare_welfare(boolean share_welfare) {
        this.share_welfare = share_welfare;
    }

    public boolean isShare_car() {
        return share_car;
    }

    public void setShare_car(boolean share_car) {
        this.share_car = share_car;
    }

    public boolean isShare_car_pic() {
        return share_car_pic;
    }

    public void setShare_car_pic(boolean share_car_pic) {
        this.share_car_pic = share_car_pic;
    }

    public boolean isShare_discuss() {
        return share_discuss;
    }

    public void setShare_discuss(boolean share_discuss) {
        this.share_discuss = share_discuss;
    }

    public boolean isShare_coupons() {
        return share_coupons;
    }

    public void setShare_coupons(boolean share_coupons) {
        this.share_coupons = share_coupons;
    }

    public boolean isShare_promotion() {
        return share_promotion;
    }

    public void setShare_promotion(boolean share_promotion) {
        this.share_promotion = share_promotion;
    }

    public int getBid_order_cnt() {
        return bid_order_cnt;
    }

    public void setBid_order_cnt(int bid_order_cnt) {
        this.bid_order_cnt = bid_order_cnt;
    }

    public int getFeedback_cnt() {
        return feedback_cnt;
    }

    public void setFeedback_cnt(int feedback_cnt) {
        this.feedback_cnt = feedback_cnt;
    }

    public int getBargain_cnt() {
        return bargain_cnt;
    }

    public void setBargain_cnt(int bargain_cnt) {
        this.bargain_cnt = bargain_cnt;
    }

    public int getMaintenance_cnt() {
        return maintenance_cnt;
    }

    public void setMaintenance_cnt(int maintenance_cnt) {
        this.maintenance_cnt = maintenance_cnt;
    }

    public int getFollow_flow_cnt() {
        return follow_flow_cnt;
    }

    public void setFollow_flow_cnt(int follow_flow_cnt) {
        this.follow_flow_cnt = follow_flow_cnt;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public int getNews_comment_cnt() {
        return news_comment_cnt;
    }

    public void setNews_comment_cnt(int news_comment_cnt) {
        this.news_comment_cnt = news_comment_cnt;
    }

    public int getSubscribe_news_cnt() {
        return subscribe_news_cnt;
    }

    public void setSubscribe_news_cnt(int subscribe_news_cnt) {
        this.subscribe_news_cnt = subscribe_news_cnt;
    }
}
