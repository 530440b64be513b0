/*
 * Holds one reputation list entry: title, user, city, date, price and mileage, all as strings.
 * Price is in units of ten thousand yuan, so "12.5" means 125,000 yuan, and mileage is in km.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 车系口碑列表项
 */
public class ReputationListBean {

    private String title;
    private String user_name;
    private String city_name;
    private String date;
    private String price; // 成交价（万元）
    private String mileage; // 当前里程（KM）

    public String getTitle() {
        return title;
    }

    public String getUser_name() {
        return user_name;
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

    public String getMileage() {
        return mileage;
    }
}
