/*
 * Groups one car series with the list of car models found for it, so a requirement result travels
 * as one object. Both fields start null and are set and read independently; nothing ties the
 * models to the series.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class RequirementResultModelsBean {

    private CarSeriesBean carSeriesBean; //车系数据
    private ArrayList<CarModelsBean> carModelsBeans; //需求结果集合

    public CarSeriesBean getCarSeriesBean() {
        return carSeriesBean;
    }

    public void setCarSeriesBean(CarSeriesBean carSeriesBean) {
        this.carSeriesBean = carSeriesBean;
    }

    public ArrayList<CarModelsBean> getCarModelsBeans() {
        return carModelsBeans;
    }

    public void setCarModelsBeans(ArrayList<CarModelsBean> carModelsBeans) {
        this.carModelsBeans = carModelsBeans;
    }
}
