/*
 * Maps one dealer with its contact and location data and its list of sales entries; everything is
 * read through getters, and each sales entry is a non-static inner object of this class.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 经销商及其销售（DealerListBaseBean.data）
 */
public class DealerListBean {

    /**
     * Ids, distance and coordinates are all strings, so numeric use such as sorting by distance or
     * plotting on a map needs parsing first.
     */
    private String id;
    private String name;
    private String address;
    private String tel;
    private String category;
    private String brand_name;
    private String distance;
    private String lon;
    private String lat;
    /**
     * is_star appears on the dealer and again on each sales entry, so the two flags are
     * independent of each other.
     */
    private boolean is_star;
    private boolean trust;
    private List<SalesInfoBean> sales;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getCategory() {
        return category;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getDistance() {
        return distance;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public boolean isIs_star() {
        return is_star;
    }

    public boolean isTrust() {
        return trust;
    }

    public List<SalesInfoBean> getSales() {
        return sales;
    }

    public class SalesInfoBean {
        private String user_id;
        private String name;
        private String phone;
        private String avatar;
        /**
         * satisfaction is an int here but a float in DealerSalerInfoBean, so display code shared
         * by both must handle each type.
         */
        private int satisfaction;
        private boolean is_star;

        public String getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSatisfaction() {
            return satisfaction;
        }

        public boolean isIs_star() {
            return is_star;
        }
    }
}
