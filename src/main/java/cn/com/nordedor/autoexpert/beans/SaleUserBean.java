/*
 * Holds a sales advisor's profile: name, avatar, phone, satisfaction, rate, service and star
 * flags, dealer, brand and distance. The numeric values are strings: satisfaction is numeric text,
 * and distance is in km.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 销售顾问信息
 */
public class SaleUserBean {

    private String name;
    private String avatar;
    private String phone;
    private String satisfaction; // 满意度，数字字符串
    private String rate;
    private boolean is_service;
    private boolean is_star;
    private String dealer_id;
    private String dealer_name;
    private String brand_name;
    /**
     * "0.0" is the marker for hiding the distance, so a check must match that exact text or parse
     * the number; for example "0.0" is hidden and "1.2" shows as 1.2 km.
     */
    private String distance; // km，"0.0" 表示不显示

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public String getRate() {
        return rate;
    }

    public boolean isIs_service() {
        return is_service;
    }

    public boolean isIs_star() {
        return is_star;
    }

    public String getDealer_id() {
        return dealer_id;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getDistance() {
        return distance;
    }
}
