/*
 * Response holder for one car-purchase review: author, counts, city, date, price, the two main
 * opinions, content sections, image pairs and share details. review_cnt is the only field with a
 * setter, so a screen can update the shown review count in place; everything else is read-only.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 购车口碑详情
 */
public class BuyCarReputationBaseBean extends BaseJsonBean {

    private BuyCarReputationBean data;

    public BuyCarReputationBean getData() {
        return data;
    }

    public class BuyCarReputationBean {
        private String id;
        private String user_name;
        /**
         * browse_cnt and review_cnt are strings while like_cnt is an int, so only the like count
         * can be changed without parsing.
         */
        private String browse_cnt;
        private String review_cnt;
        private int like_cnt;
        /**
         * Read together with like_cnt; nothing in this class changes either one after a like.
         */
        private boolean can_zan;
        private String city_name;
        private String date;
        private String price;
        private String mast_satisfaction;
        private String mast_dissatisfied;
        private List<ReputationContentBean> content;
        private List<ImageBean> images;
        /**
         * Borrowed from MyFollowBean, so this share block has the same shape as that one.
         */
        private MyFollowBean.ShareDetailBean share;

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

        public void setReview_cnt(String review_cnt) {
            this.review_cnt = review_cnt;
        }

        public int getLike_cnt() {
            return like_cnt;
        }

        public boolean isCan_zan() {
            return can_zan;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getDate() {
            return date;
        }

        public String getPrice() {
            return price;
        }

        public String getMast_satisfaction() {
            return mast_satisfaction;
        }

        public String getMast_dissatisfied() {
            return mast_dissatisfied;
        }

        public List<ReputationContentBean> getContent() {
            return content;
        }

        public List<ImageBean> getImages() {
            return images;
        }

        public MyFollowBean.ShareDetailBean getShare() {
            return share;
        }
    }

    /**
     * A sibling of BuyCarReputationBean rather than nested in it; each image holds a small and a
     * big picture string.
     */
    public class ImageBean {
        private String smallpic;
        private String bigpic;

        public String getSmallpic() {
            return smallpic;
        }

        public String getBigpic() {
            return bigpic;
        }
    }
}
