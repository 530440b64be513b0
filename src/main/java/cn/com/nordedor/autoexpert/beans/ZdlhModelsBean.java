/*
 * An instalment-purchase model offer passed in an Intent: picture, brand, series, model, three
 * price strings and a product id. @SerializedName maps the snake_case JSON keys to camelCase
 * fields, and there are getters only.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 直达联合分期购车车型（随询价成功数据经 Intent 传递）
 */
public class ZdlhModelsBean implements Serializable {

    /**
     * Fixes the serialized form; changing it makes instances written under the old value fail to
     * read back.
     */
    private static final long serialVersionUID = -7435617250188396921L;

    private String pic;
    @SerializedName("car_brand")
    private String carBrand;
    @SerializedName("car_series")
    private String carSeries;
    @SerializedName("car_model")
    private String carModel;
    /**
     * All money values are strings as received; nothing here computes with them.
     */
    @SerializedName("model_price")
    private String modelPrice; // 厂商指导价
    @SerializedName("first_payment")
    private String firstPayment; // 首付
    @SerializedName("month_payment")
    private String monthPayment; // 月供
    @SerializedName("product_id")
    private String productId;

    public String getPic() {
        return pic;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarSeries() {
        return carSeries;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getModelPrice() {
        return modelPrice;
    }

    public String getFirstPayment() {
        return firstPayment;
    }

    public String getMonthPayment() {
        return monthPayment;
    }

    public String getProductId() {
        return productId;
    }
}
