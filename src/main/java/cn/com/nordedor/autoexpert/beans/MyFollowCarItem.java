/*
 * Holder for one followed car, built either by Gson from the matching snake_case keys or directly
 * through the constructor.
 */
package cn.com.nordedor.autoexpert.beans;

public class MyFollowCarItem {
    private String model_id;

    private String img_url;

    private String name;

    private String guide_price;

    private String dealer_avg_price;

    private int mark;

    /**
     * Assigns each argument to the field of the same name. The prices stay strings, so their
     * formatting and units are whatever the caller passes.
     */
    public MyFollowCarItem(String model_id, String img_url, String name, String guide_price, String dealer_avg_price, int mark) {
        this.model_id = model_id;
        this.img_url = img_url;
        this.name = name;
        this.guide_price = guide_price;
        this.dealer_avg_price = dealer_avg_price;
        this.mark = mark;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getName() {
        return name;
    }

    public String getGuide_price() {
        return guide_price;
    }

    public String getDealer_avg_price() {
        return dealer_avg_price;
    }

    public int getMark() {
        return mark;
    }




}
