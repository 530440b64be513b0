/*
 * Comparison entry that adds a checked flag to the model fields of CarModelsIntentBean.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

public class ContrastCarBean extends CarModelsIntentBean implements Serializable {
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    private boolean isChecked;

    /**
     * Copies logo, ids, names, price and year field by field from the source. The new entry starts
     * unchecked because isChecked defaults to false.
     */
    public ContrastCarBean(CarModelsIntentBean carModelsIntentBean) {
        this.setLogo(carModelsIntentBean.getLogo());
        this.setModelsId(carModelsIntentBean.getModelsId());
        this.setModelsName(carModelsIntentBean.getModelsName());
        this.setPrice(carModelsIntentBean.getPrice());
        this.setSeriesId(carModelsIntentBean.getSeriesId());
        this.setSeriesName(carModelsIntentBean.getSeriesName());
        this.setYear(carModelsIntentBean.getYear());
    }

    public ContrastCarBean() {
    }
}
