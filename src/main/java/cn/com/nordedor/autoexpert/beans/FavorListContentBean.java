/*
 * Maps one promotion entry with title, image, link, expiry text, city, the offering dealer and
 * share details, all read through getters.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 优惠活动列表项
 */
public class FavorListContentBean {

    private String title;
    private String img_url;
    private String url;
    private String expire_str;
    private String city;
    private DealerBean dealer;
    /**
     * The share details reuse MyFollowBean.ShareDetailBean, so that type's fields define what is
     * parsed here.
     */
    private MyFollowBean.ShareDetailBean share;

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getUrl() {
        return url;
    }

    public String getExpire_str() {
        return expire_str;
    }

    public String getCity() {
        return city;
    }

    public DealerBean getDealer() {
        return dealer;
    }

    public MyFollowBean.ShareDetailBean getShare() {
        return share;
    }

    /**
     * This dealer type keeps category as a string and adds a trust flag; it is separate from
     * PromotionsBean.DealerBean in GetSeriesBean, which has no trust field.
     */
    public class DealerBean {
        private String id;
        private String name;
        private String address;
        private String category;
        private boolean trust;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getCategory() {
            return category;
        }

        public boolean isTrust() {
            return trust;
        }
    }
}
