/*
 * Parsed detail of a car-use review. data holds the author, the browse, review and like counts,
 * whether it may be liked, running figures and costs, the content as ReputationContentBean items
 * and the share data typed as GetMineBubbleBaseBean.ShareData. Most numbers arrive as strings, so
 * any arithmetic on them needs parsing first.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 用车口碑详情返回
 */
public class UseCarReputationBaseBean extends BaseJsonBean {

    private UseCarReputationBean data;

    public UseCarReputationBean getData() {
        return data;
    }

    public class UseCarReputationBean {

        private String id;
        private String user_name;
        private String browse_cnt;
        private String review_cnt;
        /**
         * Unlike the string counters, an int, so a missing like_cnt key reads as 0 rather than
         * null.
         */
        private int like_cnt;
        /**
         * A missing can_zan key reads as false.
         */
        private boolean can_zan;
        private String mileage; // KM
        private String average_oil; // L
        private String free_maintenance_cnt;
        private String toll_maintenance_cnt;
        private String total_cost; // 元
        private List<ReputationContentBean> content;
        private GetMineBubbleBaseBean.ShareData share;

        public String getId() {
            return id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getBrowse_cnt() {
            return browse_cnt;
        }

        public String getReview_cnt() {
            return review_cnt;
        }

        /**
         * review_cnt is the one field with a setter, so it can be rewritten in place without
         * parsing the detail again; every other value stays as parsed.
         */
        public void setReview_cnt(String review_cnt) {
            this.review_cnt = review_cnt;
        }

        public int getLike_cnt() {
            return like_cnt;
        }

        public boolean isCan_zan() {
            return can_zan;
        }

        public String getMileage() {
            return mileage;
        }

        public String getAverage_oil() {
            return average_oil;
        }

        public String getFree_maintenance_cnt() {
            return free_maintenance_cnt;
        }

        public String getToll_maintenance_cnt() {
            return toll_maintenance_cnt;
        }

        public String getTotal_cost() {
            return total_cost;
        }

        public List<ReputationContentBean> getContent() {
            return content;
        }

        public GetMineBubbleBaseBean.ShareData getShare() {
            return share;
        }
    }
}
