/*
 * Maps one nearby salesperson with contact data, flags, rating, distance and a short record of the
 * dealer.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 附近销售（DealerListSalesBaseBean.data）
 */
public class DealerSalerInfoBean {

    /**
     * Unlike the list beans that default view_type to 1, this field has no initializer and no
     * setter, so it reads 0 unless the parsed data supplies it.
     */
    private int view_type;
    private String id;
    private String name;
    private String avatar;
    private String phone;
    private boolean is_star;
    private boolean is_service;
    private float satisfaction;
    private String distance;
    private DealerBean dealer;

    public int getView_type() {
        return view_type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isIs_star() {
        return is_star;
    }

    public boolean isIs_service() {
        return is_service;
    }

    public float getSatisfaction() {
        return satisfaction;
    }

    public String getDistance() {
        return distance;
    }

    public DealerBean getDealer() {
        return dealer;
    }

    public class DealerBean {
        private String id;
        private String name;
        /**
         * The dealer category is an int here, whereas DealerListBean and FavorListContentBean hold
         * category as a string.
         */
        private int category;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCategory() {
            return category;
        }
    }
}
