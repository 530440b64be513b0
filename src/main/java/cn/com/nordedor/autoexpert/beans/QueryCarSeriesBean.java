/*
 * Holds one series from a local search, with its id, name, brand, logo and a price range kept as
 * strings. Every field has a setter, so results can be built field by field. Search history stores
 * instances serialized, per its comment, so changing the fixed serialVersionUID stops saved
 * history from loading.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 车系搜索结果（本地库），搜索历史会序列化保存
 */
public class QueryCarSeriesBean implements Serializable {

    private static final long serialVersionUID = -6812379421508836713L;

    private String id;
    private String name;
    private String brand_name;
    private String logo;
    /**
     * The prices are strings, so comparing them as text gives wrong orders: "9.8" sorts after "12"
     * because '9' is greater than '1'.
     */
    private String min_price;
    private String max_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }
}
