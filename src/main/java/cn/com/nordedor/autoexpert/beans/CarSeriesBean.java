/*
 * Mutable holder for one car series, filled field by field through setters and read back through
 * getters.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 车系（本地数据库 series 表的一行）
 */
public class CarSeriesBean {

    /**
     * id and brand_id are kept as strings, so matching them against numeric ids needs a
     * conversion.
     */
    private String id;
    private String brand_id;
    private String name;
    private String logo;
    /**
     * Both prices are strings, so sorting or comparing by price needs parsing first, and a value
     * that is not a number must be handled by the caller.
     */
    private String min_price;
    private String max_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
