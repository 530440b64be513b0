/*
 * Carries the fields of one push-message payload: integer unread or pending counters, boolean
 * share and status flags, link and display strings for the message content, and a nested
 * content_extra object with sender and contact details. Gson fills the fields by name, and only
 * minaPath is renamed, from mina_path. No method here relates one field to another; each accessor
 * reads or writes a single field.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

public class JPushMessageBean {

    /**
     * Counters stay 0 when the payload omits their key, so a 0 cannot be told apart from an absent
     * count.
     */
    private int news_comment_cnt;
    private int subscribe_news_cnt;
    private int cashes_cnt;
    private int special_order_cnt;
    private int model_cashes_cnt;
    private int bid_order_cnt;
    private int feedback_cnt;
    private int follow_flow_cnt;
    private int bargain_cnt;
    private int maintenance_cnt;

    /**
     * Boolean flags likewise stay false when their key is missing.
     */
    private boolean dis_free;
    private boolean share_welfare;
    private boolean share_car;
    private boolean share_car_pic;
    private boolean share_discuss;
    private boolean share_coupons;
    private boolean share_promotion;
    /**
     * openid is a plain string stored as received; nothing here checks its format.
     */
    private String openid;
    private int discussions_cnt;
    private int reply_cnt;
    private String desc;
    private String pic;
    /**
     * content_type has a getter but no setter, so it changes only through deserialization.
     */
    private String content_type;
    private String detail_url;
    /**
     * detail_url and share_url are separate links, each stored and returned unchanged; the class
     * never builds one from the other.
     */
    private String share_url;
    /**
     * This title belongs to the message; JPushContentExtra has its own title and content, so the
     * two can differ.
     */
    private String title;
    @SerializedName("mina_path")
    private String minaPath;
    /**
     * Gson reads is_third and is_video by field name; the accessors is_third() and is_video() copy
     * that spelling instead of the usual isX form, which makes no difference to the mapping.
     */
    private boolean is_third;
    private boolean is_video;
    private int gift_unread_cnt;

    public boolean is_video() {
        return is_video;
    }

    public void setIs_video(boolean is_video) {
        this.is_video = is_video;
    }

    public boolean is_third() {
        return is_third;
    }

    public void setIs_third(boolean is_third) {
        this.is_third = is_third;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Nested object read from the content_extra key; it stays null when the payload lacks it, so
     * check before reading its fields.
     */
    private JPushContentExtra content_extra;

    private String subscribe_type;
    private String flow_url;
    /**
     * flow_type is an int while flow_url is a String; a non-numeric flow_type value in the payload
     * fails to parse as an int.
     */
    private int flow_type;
    /**
     * is_self has only a reader, is_self(), so it can be set only by deserialization.
     */
    private boolean is_self;

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * discussions_cnt and reply_cnt sit apart from the other counters but behave the same way:
     * plain ints, 0 when absent.
     */
    public int getDiscussions_cnt() {
        return discussions_cnt;
    }

    public void setDiscussions_cnt(int discussions_cnt) {
        this.discussions_cnt = discussions_cnt;
    }

    /**
     * gift_unread_cnt follows the same rule; it is declared after the URL and title fields but
     * maps by name like the rest.
     */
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

    public int getModel_cashes_cnt() {
        return model_cashes_cnt;
    }

    public void setModel_cashes_cnt(int model_cashes_cnt) {
        this.model_cashes_cnt = model_cashes_cnt;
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

    public int getFollow_flow_cnt() {
        return follow_flow_cnt;
    }

    public void setFollow_flow_cnt(int follow_flow_cnt) {
        this.follow_flow_cnt = follow_flow_cnt;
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

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public boolean isDis_free() {
        return dis_free;
    }

    public void setDis_free(boolean dis_free) {
        this.dis_free = dis_free;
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

    public JPushContentExtra getContent_extra() {
        return content_extra;
    }

    public void setContent_extra(JPushContentExtra content_extra) {
        this.content_extra = content_extra;
    }

    public int getFlow_type() {
        return flow_type;
    }

    public void setFlow_type(int flow_type) {
        this.flow_type = flow_type;
    }

    public String getFlow_url() {
        return flow_url;
    }

    public void setFlow_url(String flow_url) {
        this.flow_url = flow_url;
    }

    public int getReply_cnt() {
        return reply_cnt;
    }

    public void setReply_cnt(int reply_cnt) {
        this.reply_cnt = reply_cnt;
    }

    /**
     * Returns the raw content_type string; no values are checked or mapped here.
     */
    public String getContent_type() {
        return content_type;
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

    public boolean is_self() {
        return is_self;
    }

    /**
     * Reads the value that came from the mina_path key; there is no setter.
     */
    public String getMinaPath() {
        return minaPath;
    }

    /**
     * Inner, not static, class: code creating one directly needs an enclosing instance, as in
     * message.new JPushContentExtra(). All its values, including ids, phone and time, are Strings
     * and are returned unparsed.
     */
    public class JPushContentExtra {
        private String model_id;
        private String user_id;
        /**
         * sales_id, sales_avatar and sales_name are independent strings; none is derived from
         * another, so each can be null on its own.
         */
        private String sales_id;
        private String sales_avatar;
        private String sales_name;
        private String title;
        private String content;
        /**
         * Kept as text; nothing here converts it to a timestamp.
         */
        private String time;
        private String phone;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public String getSales_id() {
            return sales_id;
        }

        public void setSales_id(String sales_id) {
            this.sales_id = sales_id;
        }

        public String getSales_avatar() {
            return sales_avatar;
        }

        public void setSales_avatar(String sales_avatar) {
            this.sales_avatar = sales_avatar;
        }

        public String getSales_name() {
            return sales_name;
        }

        public void setSales_name(String sales_name) {
            this.sales_name = sales_name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
