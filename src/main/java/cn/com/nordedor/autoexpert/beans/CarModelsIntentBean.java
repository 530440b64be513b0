/*
 * Carries one chosen car model, with its series and logo, as a Serializable value so a
 * model-picker screen can hand it back through an Intent extra; callers fill it through the
 * setters and readers use the getters.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 选车型页返回的车型（Intent "result"）
 */
public class CarModelsIntentBean implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable across builds as long as
     * field changes stay compatible; changing it makes data written with the old value fail to
     * load.
     */
    private static final long serialVersionUID = -4423380905873514178L;

    private String modelsId;
    private String modelsName;
    /**
     * Unlike the string prices kept elsewhere, price is a double and reads 0.0 when it was never
     * set.
     */
    private double price;
    private String year;
    private String seriesId;
    private String seriesName;
    private String logo;

    public String getModelsId() {
        return modelsId;
    }

    public void setModelsId(String modelsId) {
        this.modelsId = modelsId;
    }

    public String getModelsName() {
        return modelsName;
    }

    public void setModelsName(String modelsName) {
        this.modelsName = modelsName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
